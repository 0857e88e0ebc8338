/*
 * Matches two fixed package names and their HomeActivity, accepting the class name either fully
 * qualified with the package or in the relative form starting with a dot.
 */
package app.core;

import java.util.Set;

public abstract class HomePackages {
  public static final Set HOME_PACKAGES =
      CollectionUtils.setOf(new String[] {"com.yandex.tv.home", "ru.yandex.tv.home"});

  public static boolean isHomePackage(String pkg) {
    return HOME_PACKAGES.contains(pkg);
  }

  public static boolean isHomeActivity(String pkg, String cls) {
    if (HOME_PACKAGES.contains(pkg)) {
      if (cls.equals(pkg + ".HomeActivity")) return true;
      if (cls.equals(".HomeActivity")) return true;
    }
    return false;
  }
}
