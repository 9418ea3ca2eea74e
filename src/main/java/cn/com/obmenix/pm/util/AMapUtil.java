/*
 * Opens a route in an external map app. It builds a route URI from the given coordinates, names
 * and options and starts a VIEW intent limited to one package.
 */
package cn.com.obmenix.pm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.obmenix.pmsdk.ToastUtil;

import com.yuyh.library.AppUtils;

public class AMapUtil
{
  public static void startAmapRoute(Context context, String sourceApplication, String startLat, String startLon, String startName, String destLat, String destLon, String destName, String dev, String type)
  {
    // Parameters are joined with ampersands in the order given; only t has none after it.
    StringBuffer buffer = new StringBuffer("androidamap://route?");
    buffer.append("sourceApplication=").append(sourceApplication).append("&");
    buffer.append("slat=").append(startLat).append("&");
    buffer.append("slon=").append(startLon).append("&");
    buffer.append("sname=").append(startName).append("&");
    buffer.append("dlat=").append(destLat).append("&");
    buffer.append("dlon=").append(destLon).append("&");
    buffer.append("dname=").append(destName).append("&");
    buffer.append("dev=").append(dev).append("&");
    buffer.append("t=").append(type);
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(buffer.toString()));
      intent.setPackage("com.autonavi.minimap");
      // NEW_TASK lets the start succeed from a non-activity context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      // Any failure to start, such as no app handling the package, shows a long toast on the app
      // context instead of throwing.
      ToastUtil.showLong(AppUtils.getAppContext(), "无法启动地图，可能是地图版本太低");
    }
  }
}
