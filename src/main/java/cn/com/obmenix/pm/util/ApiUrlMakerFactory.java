/*
 * Supplies the URL maker that answers every request with the full address of the currently
 * selected server profile.
 */
package cn.com.obmenix.pm.util;

import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;

public class ApiUrlMakerFactory
{
  public static ApiUrlBuilder.URLMaker createDefaultUrlMaker()
  {
    return new DefaultURLMaker();
  }

  public static class DefaultURLMaker
    implements ApiUrlBuilder.URLMaker
  {
    @Override
    public String makeUrl(int type)
    {
      // The type argument is ignored; null is returned when no profile is selected.
      ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
      if (profile == null)
        return null;
      return profile.fullAddress;
    }

    private DefaultURLMaker()
    {
    }
  }
}
