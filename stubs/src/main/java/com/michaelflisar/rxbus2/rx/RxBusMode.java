/* Stand-in for the unserved library RxBus2 (package com.michaelflisar.rxbus2): only the members this app calls. */
package com.michaelflisar.rxbus2.rx;

/** Thread an RxBus subscriber receives its events on. */
public enum RxBusMode {
    Background,
    Main
}
