package cn.com.obmenix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores objects with Java serialization, either in the app's private storage by file name or at a
 * full path. Reads return null rather than throwing.
 */
public class SerializationManager {
	/**
	 * Deletes an internal (application-specific) data file.
	 * 
	 * @param context
	 *            Your application's context.
	 * @param fileName
	 *            The name of the file to delete.
	 */
	public static boolean deleteInternalFile(Context context, String fileName) {
		// A missing file counts as already deleted, so false means only that an existing file
		// could not be removed.
		if (!existsInternalFile(context, fileName)) {
			return true;
		}
		return context.getFileStreamPath(fileName).delete();
	}

	public static boolean deleteFile(String filePath) {
		if (!fileExists(filePath)) {
			return true;
		}
		File f = new File(filePath);
		return f.delete();
	}

	/**
	 * Determines whether the specified file exists on internal storage.
	 * 
	 * @param context
	 *            Your application's context.
	 * @param fileName
	 *            The name of the file to check.
	 * @return True if the file exists; otherwise false.
	 */
	public static boolean existsInternalFile(Context context, String fileName) {
		// getFileStreamPath takes a plain name. A name with a path separator makes Android throw
		// IllegalArgumentException.
		File file = context.getFileStreamPath(fileName);

		return file != null && file.exists();
	}

	public static boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}

	/**
	 * Reads a serializable file from internal storage. Deletes the file if its
	 * class is incompatible.
	 * 
	 * @param context
	 *            Your application's context.
	 * @param fileName
	 *            The file to open for reading.
	 * @return an Object with the same values as were serialized into the file.
	 */
	public static Serializable readInternalObject(Context context, String fileName) {
		if (!existsInternalFile(context, fileName)) {
			return null;
		}
		ObjectInputStream input = null;
		FileInputStream fileInput = null;
		try {
			fileInput = context.openFileInput(fileName);
			input = new ObjectInputStream(fileInput);
			return (Serializable) input.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// InvalidClassException means the stored class no longer matches the current one.
			// Deleting the file stops every later read failing the same way. Other failures, such
			// as a truncated file, leave it in place.
			if (e instanceof InvalidClassException) {
				// Delete invalid class file
				context.getFileStreamPath(fileName).delete();
			}
			return null;
		} finally {
			// Closing input also closes fileInput. The separate close covers the case where the
			// ObjectInputStream constructor failed on the header and input is still null.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Serializable readFileObject(String filePath) {
		if (!fileExists(filePath)) {
			return null;
		}
		ObjectInputStream input = null;
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(filePath);
			input = new ObjectInputStream(fileInput);
			return (Serializable) input.readObject();
		} catch (Exception e) {
			e.printStackTrace();

			if (e instanceof InvalidClassException) {
				// Delete invalid class file
				new File(filePath).delete();
			}
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes a serializable object to a file on internal storage.
	 * 
	 * @param context
	 *            Your application's context.
	 * @param object
	 *            The object to serialize to internal storage.
	 * @param fileName
	 *            The name of the file to write to.
	 * @return True if the object was written to internal storage; otherwise
	 *         false.
	 */
	public static boolean writeInternalObject(Context context,
			Serializable object, String fileName) {
		ObjectOutputStream output = null;
		FileOutputStream fileOutput = null;
		try {
			// MODE_PRIVATE truncates any existing file. A write that fails part way leaves a
			// partial file that later reads as null.
			fileOutput = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fileOutput);
			output.writeObject(object);
			// The finally block runs after this return. Errors from close are only printed and do
			// not change the result.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean writeFileObject(Serializable object, String filePath) {
		ObjectOutputStream output = null;
		FileOutputStream fileOutput = null;
		try {
			// NotSerializableException is an IOException, so an object graph with a
			// non-serializable member gives false rather than throwing.
			fileOutput = new FileOutputStream(filePath);
			output = new ObjectOutputStream(fileOutput);
			output.writeObject(object);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
