// Stand-in for UnionPay's TSM addon (com.unionpay.tsmservice.mi), not served: the accessors UPTsmAddonClosure calls, doing nothing.
package com.unionpay.tsmservice.mi;

public class UPTsmAddon {
    static void access$11700() {
    }

    static void access$12200() {
    }
}
