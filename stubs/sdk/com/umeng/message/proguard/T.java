// Stand-in for an obfuscated Umeng push class (com.umeng.message.proguard.T), used by the app only as a type argument.
package com.umeng.message.proguard;

public class T {
}
