// Stand-in for Tencent statistics (MTA): the kinds of events.
package com.tencent.stat.a;

public enum f {
    SESSION_ENV
}
