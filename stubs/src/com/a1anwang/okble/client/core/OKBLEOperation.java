// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: the kinds of GATT operation and their listeners.
package com.a1anwang.okble.client.core;

public class OKBLEOperation {

    public enum OperationType {
        OperationType_Change_MTU,
        OperationType_Enable_Notify,
        OperationType_Enable_Indicate,
        OperationType_Disable_Notify,
        OperationType_Disable_Indicate
    }

    public interface BaseOperationListener {
        void onExecuteSuccess(OperationType type);

        void onFail(int code, String errMsg);
    }

    public interface ChangeMTUListener extends BaseOperationListener {
        void onMtuChange(int mtu);
    }

    public interface NotifyOrIndicateOperationListener extends BaseOperationListener {
        void onNotifyOrIndicateComplete();
    }
}
