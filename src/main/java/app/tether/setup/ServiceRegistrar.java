package app.tether.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import co.kr.eldalor.util.SLinkDatabase;

/**
 * Passes every argument unchanged to SLinkDatabase.insertService, adding no checks or formatting
 * of its own.
 */
public class ServiceRegistrar {
  private SLinkDatabase database;

  public ServiceRegistrar(Context context) {
    this.database = new SLinkDatabase(context);
  }

  public void addService(String packageName, String serviceName, String version, int serviceCode, Drawable icon, String downloadPath) {
    this.database.insertService(packageName, serviceName, version, serviceCode, icon, downloadPath);
  }
}
