package com.belrazo.isdk;

/**
 * Stand-in for the collaboration core's certificate settings (native library mxisdkcore); the
 * stand-in opens no connection, so it holds nothing.
 */
public class BinderSdkCertConfig {
}
