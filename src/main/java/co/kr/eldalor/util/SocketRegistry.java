/*
 * Maps each socket to a package name. putPackage replaces any earlier entry for the same socket,
 * and removeAndGetPackage returns that name and drops the entry, or returns null if the socket is
 * not present.
 */
package co.kr.eldalor.util;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SocketRegistry {

    private HashMap<Socket,String> socketPackages = new HashMap<Socket, String>();

    private DebugLog logger = new DebugLog();

    public String removeAndGetPackage(Socket key){
        String  packageName=null;
        logger.print("map size : " +socketPackages.size());

        if (socketPackages.containsKey(key)) {

            for (Map.Entry<Socket,String> entry : socketPackages.entrySet()) {
                // Socket does not override equals, so this identity test matches the same entry
                // that containsKey found.
                if(entry.getKey()==key){
                    logger.print("socket : " +entry.getKey() +", 패키지명 : "+entry.getValue() );
                    packageName=entry.getValue();
                }
            }

            socketPackages.remove(key);
            logger.print("containsKey true, size : " +socketPackages.size());
        }

        return packageName;
    }


    public void putPackage(Socket socket, String packageName) {
        socketPackages.put(socket, packageName);
        logger.print("Socket packageName : " +packageName +" ,map size" +socketPackages.size());
    }
}
