package com.estimote.sdk;

/* Stand-in for the Estimote SDK's Utils. */
public class Utils {

    /* Distância em metros pela perda de sinal no espaço livre: a potência medida é a de 1 m. */
    public static double computeAccuracy(Beacon beacon) {
        return Math.pow(10, (beacon.measuredPower - beacon.rssi) / 20.0);
    }
}
