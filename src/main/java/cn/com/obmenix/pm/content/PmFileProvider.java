/*
 * Declares an app-specific subclass of the AndroidX FileProvider with no behaviour of its own.
 */
package cn.com.obmenix.pm.content;

import androidx.core.content.FileProvider;

public class PmFileProvider extends FileProvider {
}
