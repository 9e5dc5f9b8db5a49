/* Stand-in for the sign-in service's account info; nothing reads it, so it has no members. */
package com.xiaomi.gamecenter.sdk;

public class MiAccountInfo {
}
