package app.ads.core;

/**
 * The type of DarkThemeApplication's theme fields.
 */
public class AppTheme {
}
