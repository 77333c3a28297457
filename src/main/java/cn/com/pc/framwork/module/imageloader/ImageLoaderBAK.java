/*
 * Declares an empty public class that has only the implicit default constructor and no fields or
 * methods.
 */
package cn.com.pc.framwork.module.imageloader;

public class ImageLoaderBAK {
}
