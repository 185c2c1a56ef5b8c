package com.fenvilio.xgm.stubserver;

/**
 * A refusal raised by a handler. Business refusals (wrong password, sold out, double vote...) go
 * out as HTTP 200 with the error envelope, because the screens look for them in bizSuccess.
 * Missing or unknown tokens give 401 and unknown records 404, with the same error body.
 */
public class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static final int BAD_INPUT = 400;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int CONFLICT = 409;
    public static final int NOT_NOW = 422;

    final int httpStatus;
    final int code;

    public ApiError(int httpStatus, int code, String message) {
        super(message);
        this.httpStatus = httpStatus;
        this.code = code;
    }

    /** 200 + {"status":"error","code":code,"message":message}. */
    public static ApiError fail(int code, String message) {
        return new ApiError(200, code, message);
    }

    public static ApiError unauthorized() {
        return new ApiError(401, 401, "请先登录");
    }

    public static ApiError notFound(String what) {
        return new ApiError(404, NOT_FOUND, what + "不存在");
    }
}
