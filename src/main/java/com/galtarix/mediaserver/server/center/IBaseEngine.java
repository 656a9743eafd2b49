package com.galtarix.mediaserver.server.center;

/**
 * The basic operation of all Engine need implement the interface.
 */
public interface IBaseEngine {

    //开启
    boolean startEngine();

    //重启
    boolean restartEngine();

    //停止
    boolean stopEngine();
}
