package com.fenvavo.run.getuipush;

public final class R {

}
