/*
 * Lazily creates one shared Otto Bus for the process on the first getEventBus call.
 */
package com.lormevio.common;

import com.squareup.otto.Bus;

public class BusProvider {

    private BusProvider() {
    }

    public static Bus getEventBus() {
        return BusHolder.BUS;
    }

    private static class BusHolder {
        private static final Bus BUS = new Bus();
    }
}
