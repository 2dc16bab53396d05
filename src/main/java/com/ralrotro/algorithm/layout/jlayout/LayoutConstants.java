/*
 * Holds three integer mode codes, 0, 1 and 2, and nothing else.
 */
package com.ralrotro.algorithm.layout.jlayout;

// 布局算法常量定义类
public class LayoutConstants {

    public static final int MODE_FIRST = 0;

    public static final int MODE_SECOND = 1;
    
    public static final int MODE_THIRD = 2;

}
