/*
 * Defines three platform constants, each with a fixed integer code returned by getPlatformType.
 */
package com.widget.utils;

import java.io.Serializable;

public enum PlatformType implements Serializable
{

    SINA(0), TENCENT(1), RENREN(2);

    private int type = 0;

    private PlatformType(int type)
    {
        this.type = type;
    }

    public int getPlatformType()
    {
        return type;
    }
}
