/*
 * Declares no members, so implementing it adds no constants or methods.
 */
package com.telriren.liveness.cw.sdk.code;

public interface CwLiveCode {

}
