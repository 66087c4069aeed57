package com.peldebex.api;

public final class R {
    private R(){

    }
}
