/*
 * Application class whose onCreate only runs PSDKApplication's own setup.
 */
package com.dorrofen.sdk.minterface;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class RatelGameSDKApplication
  extends PSDKApplication
{
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
}
