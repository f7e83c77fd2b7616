/*
 * Carries a factory-test command and its parameter as two 4-byte integers. The byte constructor
 * decodes them from offsets 0 and 4, and getBytes writes them back to the same offsets of an
 * 8-byte buffer through Packet. The command constants select the test, and with
 * CommandFactoryReset the parameter constants choose what follows the reset.
 */
package com.p2p.extend;

import org.jetbrains.annotations.NotNull;

public class Ex_IOCTRLFactoryTest {

    public static final int CommandFactorySpeedUploadTest = 0;

    public static final int CommandFactorySpeedDownloadTest = 1;

    public static final int CommandFactoryLedTest = 2;

    public static final int CommandFactoryButtonTest = 3;

    public static final int CommandFactoryReset = 4;

    public static final int parameterResetThenReboot   = 0;       //恢复出厂设置然后重启
    public static final int parameterResetThenPowerOff = 1;     //恢复出厂设置然后关闭电源

    public static final int LEN_HEAD = 8;

    private int command = 0;
    private int parameters = 0;

    public Ex_IOCTRLFactoryTest(@NotNull byte[] data) {

        // Shorter input leaves both fields 0, which reads as CommandFactorySpeedUploadTest with
        // parameter 0.
        if (data.length < 8)
        {
            return;
        }

        this.command = Packet.byteArrayToInt_Little(data, 0);
        this.parameters = Packet.byteArrayToInt_Little(data, 4);

    }

    public Ex_IOCTRLFactoryTest(int command, int parameters) {
        this.command = command;
        this.parameters = parameters;
    }

    public byte[] getBytes(){
        return getBytes(this.command, this.parameters);
    }

    /**
     * Encodes the given pair and ignores this object's fields; for example command 4 with
     * parameter 1 encodes a factory reset followed by power-off.
     */
    protected byte[] getBytes(int command, int parameters){
        byte[] data = new byte[Ex_IOCTRLFactoryTest.LEN_HEAD];

        byte[] command_bytes = Packet.intToByteArray_Little(command);
        byte[] parameters_bytes = Packet.intToByteArray_Little(parameters);

        System.arraycopy(command_bytes, 0, data, 0, command_bytes.length);
        System.arraycopy(parameters_bytes, 0, data, 4, parameters_bytes.length);

        return data;
    }

    public int getCommand() {
        return command;
    }

    public int getParameters() {
        return parameters;
    }

}
