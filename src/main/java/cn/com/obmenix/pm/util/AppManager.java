/*
 * Keeps weak references to open activities under one lock, so they can be tracked without being
 * kept alive and can be finished all at once.
 */
package cn.com.obmenix.pm.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppManager
{
  public static List<WeakReference<Activity>> activities = new ArrayList();
  public static final Object lock = new Object();

  public static void finishAll()
  {
    synchronized (lock)
    {
      int size = activities.size();
      for (int i = 0; i < size; i++)
      {
        // Entries whose activity was already collected are skipped, and the list is cleared
        // afterwards either way.
        if (activities.get(i) != null)
        {
          Activity activity = activities.get(i).get();
          if (activity != null)
            activity.finish();
        }
      }
      activities.clear();
    }
  }

  public static void push(Activity activity)
  {
    synchronized (lock)
    {
      activities.add(new WeakReference(activity));
    }
  }

  public static void remove(Activity activity)
  {
    synchronized (lock)
    {
      WeakReference found = null;
      // Searches from the end, so the most recent entry for that activity is removed; each call
      // removes at most one entry.
      for (int i = activities.size() - 1; i >= 0; i--)
      {
        WeakReference reference = activities.get(i);
        if (reference.get() == activity)
        {
          found = reference;
          break;
        }
      }
      activities.remove(found);
    }
  }
}
