/*
 * Collects crash information and writes a crash report. The single instance in SingletonHolder
 * acts as an uncaught exception handler. handleException needs context to be set and otherwise
 * returns false. It builds a report from device fields, package data, the buildConfig and linkInfo
 * strings and the stack trace, shows a Toast, logs the report, and passes it to saveCrashLog.
 * saveCrashLog writes the report to a file named by server sync time and inserts it into the
 * operation log provider. uncaughtException then waits two seconds and ends the process.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppException implements Thread.UncaughtExceptionHandler {

	// 系统默认的UncaughtException处理类
	public Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * 获取默认格式日期字符串
	 *
	 * @param ts
	 * @param format
	 * @return
     */
	public static String formatTime(long ts, String format){
		// A null or empty format falls back to a date-and-time pattern. The pattern is applied
		// with the default locale and time zone.
		if(TextUtils.isEmpty(format)){
			format="yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(ts));
	}

	/**
	 * The instance is created when SingletonHolder is first used, and defaultHandler is captured
	 * at that moment.
	 */
	public static class SingletonHolder {
		public static final AppException instance = new AppException();

		private SingletonHolder() {}
	}

	/**
	 * The private constructor means SingletonHolder.instance is the only way to get an instance.
	 */
	private AppException() {} // 私有构造

	/** 程序的Context对象 */
	public Context context;

	/**
	 * Copied into the report as-is. It prints as "null" if never set.
	 */
	public String buildConfig;

	/**
	 * Copied into the report under the LinkInfo section. It prints as "null" if never set.
	 */
	public String linkInfo;


	/**
	 * Returns null when the package name is not found. The error is printed to System.err.
	 */
	public static PackageInfo getPackageInfo2(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		return  pi;
	}
	
	/**
	 * 将内容追加保存到log目录下的文件
	 * @param filepath 文件目录
	 * @param filConText 文件名
	 * @param my_log 要保存的内容
	 */
	public static void writeLogFile(String filepath, String filConText, String my_log) {
		// Appends to the file instead of overwriting it. Each entry starts with a newline and the
		// current device time, followed by a full-width colon and my_log.
		File file = null;
		FileWriter filerWriter = null;
		File filedir = new File(filepath);
		if(!filedir.exists()){
			filedir.mkdirs();
		}
		// Directory and file creation failures are only printed. The FileWriter below then reports
		// its own IOException.
		file = new File(filepath+File.separator+filConText);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			filerWriter = new FileWriter(file, true);
			filerWriter.write("\n");
			filerWriter.write(formatTime((new Date()).getTime(), "yyyy-MM-dd HH:mm:ss")+"："+ my_log);
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (filerWriter != null) {
				try {
					filerWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sections appear in this order: device, app, BuildConfig, LinkInfo, error log. Each section
	 * is a label line followed by its value and a newline.
	 */
	public final String buildReport(Throwable ex){
		StringBuilder builder = new StringBuilder();
		String newline = "\n";

		String deviceLabel = "About Phone：\n";
		String deviceInfo = getDeviceInfo() + newline;

		String appLabel = "About App：\n";
		String appInfo = getAppInfo() + newline;

		String buildConfig_ = buildConfig + newline;
		String buildConfig_label = "BuildConfig：\n";
		String linkInfo_ = linkInfo + newline;
		String linkInfo_label="LinkInfo：\n";


		String logLabel="Error Log：\n";
		String logInfo=stackTraceToString(ex)+ newline;

		String replayEnd = "\n";
		builder.append(replayEnd);
		builder.append(replayEnd);
		builder.append(deviceLabel);
		builder.append(deviceInfo);
		builder.append(appLabel);
		builder.append(appInfo);
		builder.append(buildConfig_label);
		builder.append(buildConfig_);

		builder.append(linkInfo_label);
		builder.append(linkInfo_);

		builder.append(logLabel);
		builder.append(logInfo);

		return  builder.toString();
	}

    /**
     * Produces four "KEY = value" lines, with the account read from the UserInfo provider. A null
     * account prints as "null".
     */
    public final String getAppInfo(){
        StringBuilder builder=new StringBuilder();
        PackageInfo packageInfo = getPackageInfo2(context);
        String packageKey="PACKAGE";
        String packageVal=packageInfo.packageName+"\n";
        String packageKeyVal=packageKey+" = "+packageVal;

        String versionCodeKey="VERSION_CODE";
        String versionCodeVal=packageInfo.versionCode+"\n";
        String versionCodeKeyVal=versionCodeKey+" = "+versionCodeVal;

        String versionNameKey="VERSION_NAME";
        String versionNameVal=packageInfo.versionName+"\n";
        String versionNameKeyVal=versionNameKey+" = "+versionNameVal;

		String account="ACCOUNT";
		String accountVal=UserInfo.getAccount(context)+"\n";
		String accountKeyVal=account+" = "+accountVal;

        builder.append(packageKeyVal);
        builder.append(versionCodeKeyVal);
        builder.append(versionNameKeyVal);
		builder.append(accountKeyVal);
        return builder.toString();

    }

	/**
	 * 将异常转换成字符串
	 * @param ex
	 * @return
	 */
	public final String stackTraceToString(Throwable ex){

		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);

		// The direct cause's trace is written after the main trace into the same buffer.
		Throwable cause = ex.getCause();
		if (cause != null) {
			cause.printStackTrace(printWriter);
		}
		final String result = info.toString();
		printWriter.close();

		try {
			info.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

    /**
     * Lists every declared field of Build by reflection as "name = value" lines.
     */
    public final String getDeviceInfo(){
        StringBuilder deviceInfoBuilder=new StringBuilder();
        Field[] fields = Build.class.getDeclaredFields();
        String lineSufix=" = ";
        String nextline="\n";
        try{
            for (Field field:fields){
				field.setAccessible(true);
                // Passing null reads the static field value.
                Object object=field.get(null);
                String value;
                value=String.valueOf(object);

                String key = field.getName();

                deviceInfoBuilder.append(key);
                deviceInfoBuilder.append(lineSufix);
                deviceInfoBuilder.append(value);
                deviceInfoBuilder.append(nextline);
            }
        }
        catch (Exception error) {
            error.printStackTrace();
            // Any reflection failure throws away the partial list and falls back to four fixed
            // Build values.
            deviceInfoBuilder.setLength(0);

			deviceInfoBuilder.append("MANUFACTURER = " + Build.MANUFACTURER + "\n");
			deviceInfoBuilder.append("BRAND = " + Build.BRAND + "\n");
			deviceInfoBuilder.append("MODEL = " + Build.MODEL + "\n");
			deviceInfoBuilder.append("VERSION = " + Build.VERSION.RELEASE + "\n");
        }
        return deviceInfoBuilder.toString();
    }

    /**
	 * 自定义错误处理,收集错误信息并保存错误报告.
	 *
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	public final boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		// Without a context the exception is not handled, so uncaughtException passes it to
		// defaultHandler.
		if (context == null) {
			return false;
		}

		// The report is built once and shared by the log output and the crash file.
		final String report = buildReport(ex);


		// 使用Toast提示用户
		new Thread() {
			@Override
			public void run() {
				// The Toast thread prepares its own Looper so the Toast can be shown from this new
				// thread.
				Looper.prepare();
				Toast.makeText(
						context,
						"很抱歉，应用程序<"
								+ context.getString(context.getApplicationInfo().labelRes)
								+ ">出现错误，即将退出。错误报告已保存，我们会尽快修复这个问题！", Toast.LENGTH_LONG)
						.show();

				Looper.loop();
			}
		}.start();

		// Logged before saving, so the report still appears in logcat if saving the file fails.
		Log.e("AppException", report, ex);

		// 保存错误报告文件
        saveCrashLog(report);


		return true;
	}

    /**
     * The file name uses server sync time, so a missing sync time of 0 names the file with the
     * epoch start in local time. The directory is under external storage and ends with the package
     * name.
     */
    public final void saveCrashLog(String report){
        // 保存错误报告文件
        String packageName = getPackageInfo2(context).packageName;
        // ServerSyncTime returns 0 when the provider has no usable value.
        long syncTimeMillis= ServerSyncTime.getSyncTimeMillis(context);
        String date = formatTime(syncTimeMillis,"yyyy-MM-dd-HH-mm-ss");
        String crFileName = "CR_" + date+".txt";

        String externalPath=Environment.getExternalStorageDirectory().getPath();
        String crPath =externalPath + "/obmenix/pstore/cr"+"/"  + packageName;
        writeLogFile(crPath, crFileName, report);

        //记录-异常日志数据库
        OperationLog.insertLog(context,report);

    }


	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The default handler runs only when handleException returns false. Either way, the
		// process is killed afterwards.
		if (!handleException(ex) && defaultHandler != null) {
			//如果用户没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		}
		// 等待2秒后退出程序
		try{
			// The two-second sleep gives the Toast and the file write time to finish before the
			// process is killed.
			Thread.sleep(2000);
		}catch(InterruptedException ine){
			ine.printStackTrace();
		}

		// killProcess is followed by System.exit(1) in case the process is still running.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
