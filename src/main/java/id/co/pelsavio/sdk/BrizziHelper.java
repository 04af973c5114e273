/*
 * Declares package-private methods whose bodies come from native code through JNI, so only classes
 * in this package can call them.
 */
package id.co.pelsavio.sdk;

class BrizziHelper {

    native String[] dir9jnjfe89();
    native void ijhkbj9u90u(byte[] b, String c, String d, String e, String f, String g);
    native byte[] di98708kjjj(int len, byte[] bb);
    native byte[] dhlkjhljk899(int mode, byte[] resp);
    native byte[] dubkkjkje8(int d, byte[] m, String s);
    native String gep99jfe9fj();
    native String[] gh99jfe9();
    native String[] gheads8888j9();
}
