/*
 * Empty event type whose class alone serves as the notice.
 */
package com.lormevio.busevents;

public class PaymentRecordsRefreshEvent {
}
