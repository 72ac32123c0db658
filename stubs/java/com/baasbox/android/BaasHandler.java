// Stand-in for the BaaS client SDK (com.baasbox.android): the callback of an asynchronous request.
package com.baasbox.android;

public interface BaasHandler<T> {
    void handle(BaasResult<T> result);
}
