// Stand-in for ViseLog's Tree (com.vise.xiaoyaoyou:viselog): where a log line goes.
package com.vise.log.inner;

public interface Tree {
    void log(int priority, String tag, String message);
}
