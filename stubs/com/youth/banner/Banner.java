// Stand-in for com.youth.banner (Banner): only the type of PsHomeFragment's banner field.
package com.youth.banner;

public class Banner {
}
