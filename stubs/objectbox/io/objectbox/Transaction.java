// Stand-in for ObjectBox 2.9.1 on machines with no served native library (Arm: no objectbox-linux-arm64 is
// served); pom.xml uses it there in place of objectbox-java and objectbox-linux.
package io.objectbox;

/** A write to one box; each put runs in its own. */
public class Transaction {
    Transaction() {
    }
}
