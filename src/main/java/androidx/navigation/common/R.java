package androidx.navigation.common;

public final class R {
  private R() {}

  public static final class attr {
    public static final int action = 2130903053;

    public static final int argType = 2130903115;

    public static final int destination = 2130903396;

    public static final int enterAnim = 2130903445;

    public static final int exitAnim = 2130903454;

    public static final int launchSingleTop = 2130903640;

    public static final int mimeType = 2130903840;

    public static final int nullable = 2130903893;

    public static final int popEnterAnim = 2130903939;

    public static final int popExitAnim = 2130903940;

    public static final int popUpTo = 2130903941;

    public static final int popUpToInclusive = 2130903942;

    public static final int popUpToSaveState = 2130903943;

    public static final int restoreState = 2130904369;

    public static final int route = 2130904408;

    public static final int startDestination = 2130904535;

    public static final int uri = 2130904719;

    private attr() {}
  }

  public static final class styleable {
    public static final int[] NavAction = {
      android.R.attr.id, 2130903396, 2130903445, 2130903454, 2130903640,
      2130903939, 2130903940, 2130903941, 2130903942, 2130903943,
      2130904369
    };

    public static final int NavAction_android_id = 0;

    public static final int NavAction_destination = 1;

    public static final int NavAction_enterAnim = 2;

    public static final int NavAction_exitAnim = 3;

    public static final int NavAction_launchSingleTop = 4;

    public static final int NavAction_popEnterAnim = 5;

    public static final int NavAction_popExitAnim = 6;

    public static final int NavAction_popUpTo = 7;

    public static final int NavAction_popUpToInclusive = 8;

    public static final int NavAction_popUpToSaveState = 9;

    public static final int NavAction_restoreState = 10;

    public static final int[] NavArgument = {
      android.R.attr.name, android.R.attr.defaultValue, 2130903115, 2130903893
    };

    public static final int NavArgument_android_defaultValue = 1;

    public static final int NavArgument_android_name = 0;

    public static final int NavArgument_argType = 2;

    public static final int NavArgument_nullable = 3;

    public static final int[] NavDeepLink = {
      android.R.attr.autoVerify, 2130903053, 2130903840, 2130904719
    };

    public static final int NavDeepLink_action = 1;

    public static final int NavDeepLink_android_autoVerify = 0;

    public static final int NavDeepLink_mimeType = 2;

    public static final int NavDeepLink_uri = 3;

    public static final int[] NavGraphNavigator = {
      2130904535
    };

    public static final int NavGraphNavigator_startDestination = 0;

    public static final int[] Navigator = {
      android.R.attr.label, android.R.attr.id, 2130904408
    };

    public static final int Navigator_android_id = 1;

    public static final int Navigator_android_label = 0;

    public static final int Navigator_route = 2;

    private styleable() {}
  }
}
