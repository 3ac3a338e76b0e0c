/*
 * A ring of 30 slots passes byte arrays from a writer to a reader in order; both indices wrap at
 * 30, and size counts the unread entries from the distance between them.
 */
package co.kr.eldalor.util;

import android.util.Log;

public class BufferQueue {
    class Slot {
        public byte[] data;
        int length = 0;
        public Slot() {
            data = new byte[512000 * 3];
        }
    }

    private Slot[] slots = null;
    private int writeIndex = 0;
    private int readIndex = 0;
    private int lastIndex = 0;

    public BufferQueue() {
        slots = new Slot[30];
        for(int i=0;i<30; i++) {
            slots[i] = new Slot();
        }

        Log.d("ExampleCo", "##### QUEUE_BUFFER : " + (512000 * 3));
    }

    public void reset() {
        writeIndex = 0;
        readIndex = 0;
    }

    public int size() {
        // Adding 30 keeps the result non-negative after wrapping: writeIndex 2 and readIndex 28
        // give (2 - 28 + 30) % 30 = 4.
        return (writeIndex - readIndex + 30) % 30;
    }

    public byte[] read() {
        if(readIndex < 0) readIndex = 0;

        // 현재 읽기 위치를 기억한 뒤 다음 위치로 순환 증가시킨다.
        lastIndex = readIndex++;
        readIndex = readIndex % 30;
        return slots[lastIndex].data;
    }

    public boolean write(byte[] data) {
        if(writeIndex < 0) writeIndex = 0;

        int length = data.length;
        writeIndex++;
        // The caller's array replaces the slot's preallocated buffer rather than being copied into
        // it.
        slots[writeIndex-1].length = length;
        slots[writeIndex-1].data = data;
        writeIndex = writeIndex % 30;
        return true;
    }
}
