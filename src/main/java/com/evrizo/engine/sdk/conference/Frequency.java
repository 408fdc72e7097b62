package com.evrizo.engine.sdk.conference;

public enum Frequency {
    Never,
    Daily,
    Weekly,
    Biweekly,
    Monthly
}
