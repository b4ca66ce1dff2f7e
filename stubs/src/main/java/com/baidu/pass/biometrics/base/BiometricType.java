// Stand-in for the Baidu passport biometrics type (com.baidu.pass.biometrics); no value is used by the app.
package com.baidu.pass.biometrics.base;

public enum BiometricType {
}
