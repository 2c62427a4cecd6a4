/* Stand-in for the pay service's game-currency request (billing service, not rebuilt). */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
