/*
 * Turns a stream of BaseResponse envelopes into their data: ExceptionEngine converts transport and
 * parse errors to ApiException, then each envelope is unwrapped, and data is emitted only when
 * code is 200 and data is present.
 */
package com.talsalio.h5lib.i.response;

import com.talsalio.h5lib.net.error.ApiException;
import com.talsalio.h5lib.net.error.ExceptionEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ResponseTransformer {
    public static <T>ObservableTransformer<BaseResponse<T>, T> transformer() {
        return new ObservableTransformer<BaseResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<BaseResponse<T>> upstream) {
                // The error mapping sits before flatMap, so ApiExceptions raised by ResponseMapper
                // reach subscribers unchanged instead of passing through ExceptionEngine.
                return upstream.onErrorResumeNext(new ErrorMapper<T>())
                        .flatMap(new ResponseMapper<T>());
            }
        };
    }
    private static class ErrorMapper<T> implements Function<Throwable, ObservableSource<? extends BaseResponse<T>>>{
        @Override
        public ObservableSource<? extends BaseResponse<T>> apply(Throwable throwable) {
            return Observable.error(ExceptionEngine.toApiException(throwable));
        }
    }

    private static class ResponseMapper<T> implements Function<BaseResponse<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(BaseResponse<T> apiResponse) {
            if(apiResponse == null)
                return Observable.error(new ApiException(1003, "服务器返回异常"));

            int code = apiResponse.getCode();
            String message = apiResponse.getMessage();

            // Example: Ret 200 with Data null fails with code 1005 and the server message; Ret 500
            // with InfoMsg busy fails as ApiException(500, busy).
            if(code == 200){
                T response = apiResponse.getData();
                if(response == null){
                    return Observable.error(new ApiException(1005, message));
                }
                return Observable.just(response);
            }else{
                return Observable.error(new ApiException(code, message));
            }
        }
    }
}
