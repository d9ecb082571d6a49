// Stand-in for ShareSDK's OnekeyShareTheme: look of the share sheet (stored only).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
