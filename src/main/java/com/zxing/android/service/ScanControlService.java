/*
 * Relays data between two parties through a lazily created, process-wide instance. One party
 * registers a ChangeListenter and receives strings passed to setData, whose int result is returned
 * to the caller, or 0 when none is registered. Another registers a BackListenter that receives
 * setBack calls. Each slot holds one listener, and registering again replaces the previous one.
 */
package com.zxing.android.service;

public class ScanControlService {
    public static ScanControlService service;
    private ChangeListenter changeListenter;
    private BackListenter backListenter;

    public static ScanControlService getService(){
        if (service == null){
            service = new ScanControlService();
        }
        return service;
    }

    public  void registerChangeListenter(ChangeListenter changeListenter){
        this.changeListenter = changeListenter;
    }

    public void registerCallback(BackListenter backListenter){
        this.backListenter = backListenter;
    }

    public int setData(String data){
        if (changeListenter != null){
            return changeListenter.change( data);
        }
        return 0;
    }

    public void setBack(int size, String str){
        if (backListenter != null){
            backListenter.back(size, str);
        }
    }

    public static interface ChangeListenter{
        public int change(String data);
    }

    public static interface BackListenter{
        public void back(int size, String str);
    }
}
