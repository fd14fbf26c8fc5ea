/*
 * Empty subclass of the Getui SDK's PushService, adding no behaviour.
 */
package com.pelnora.mobile.push;

import com.igexin.sdk.PushService;

public final class GTPushService extends PushService {
}
