/*
 * Holds one optional replacement settings object per interface kind, passed in as the input to a
 * batch update of interface definitions. It has no logic of its own, only a plain getter and
 * setter for each field. InterfaceDefineManagerImpl.updateBatch reads the webservice, jdbc and
 * webpost parts. A part left null makes that batch keep the stored settings of definitions of that
 * kind.
 */
package com.ralvalor.tiger.iam.entity;

import com.ralvalor.tiger.iam.utils.jdbc.Jdbc;
import com.ralvalor.tiger.iam.utils.memory.Memory;
import com.ralvalor.tiger.iam.utils.socket.Socket;
import com.ralvalor.tiger.iam.utils.webpost.Webpost;
import com.ralvalor.tiger.iam.utils.webservice.WebService;

public class DefineBean {
    /**
     * Applied only to definitions whose type is WEBSERVICE.
     */
    private WebService webservice;
    /**
     * Applied only to definitions whose type is JDBC.
     */
    private Jdbc jdbc;
    private Webpost webpost;
    private Socket socket;
    private Memory memory;


    public Memory getMemory() {
        return memory;
    }

    public void setMemory(Memory memory) {
        this.memory = memory;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Webpost getWebpost() {
        return webpost;
    }

    public void setWebpost(Webpost webpost) {
        this.webpost = webpost;
    }

    public WebService getWebservice() {
        return webservice;
    }

    public void setWebservice(WebService webservice) {
        this.webservice = webservice;
    }

    public Jdbc getJdbc() {
        return jdbc;
    }

    public void setJdbc(Jdbc jdbc) {
        this.jdbc = jdbc;
    }
}
