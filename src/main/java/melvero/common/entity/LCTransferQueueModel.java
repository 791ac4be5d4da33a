/*
 * Plain holder for one transfer-queue row, with accessors for its row number, queue ID, quantity,
 * wallet description, entry time, status and type descriptions. Nothing here parses or validates
 * values; each field holds exactly what its setter was given.
 */
package melvero.common.entity;

public class LCTransferQueueModel {
    /**
     * The row number and the queue ID are kept as text exactly as supplied, with no numeric
     * conversion.
     */
    private String RowNum ;
    private String LC_Transfer_Queue_ID ;
    /**
     * A double keeps fractional quantities but is subject to binary rounding, so a value like 0.1
     * is stored approximately.
     */
    private double Quantity ;
    private String LC_Wallet_Desc ;
    private String Entry_DateTime ;
    /**
     * It is written only through setTimeLeftinMinutes; the class offers no getter for it.
     */
    private int TimeLeftinMinutes;
    private String LC_Transfer_Queue_Status_Desc;

    private String LC_Transfer_Queue_Type_Desc;

    public String getLC_Transfer_Queue_Status_Desc(){ return LC_Transfer_Queue_Status_Desc;}

    public void setLC_Transfer_Queue_Status_Desc(String LC_Transfer_Queue_Status_Desc){ this.LC_Transfer_Queue_Status_Desc = LC_Transfer_Queue_Status_Desc;}

    public String getLC_Transfer_Queue_Type_Desc(){ return LC_Transfer_Queue_Type_Desc;}

    public void setLC_Transfer_Queue_Type_Desc(String LC_Transfer_Queue_Type_Desc){ this.LC_Transfer_Queue_Type_Desc = LC_Transfer_Queue_Type_Desc;}

    public String getRowNum() {
        return RowNum;
    }

    public void setRowNum(String rowNum) {
        this.RowNum = rowNum;
    }

    public String getLC_Transfer_Queue_ID() {
        return LC_Transfer_Queue_ID;
    }

    public void setLC_Transfer_Queue_ID(String lc_Transfer_Queue_ID) {
        this.LC_Transfer_Queue_ID = lc_Transfer_Queue_ID;
    }

    public double getQuantity() {
        return Quantity;
    }

    public void setQuantity(double quantity) {
        this.Quantity = quantity;
    }

    public String getLC_Wallet_Desc() {
        return LC_Wallet_Desc;
    }

    public void setLC_Wallet_Desc(String lc_Wallet_Desc) {
        this.LC_Wallet_Desc = lc_Wallet_Desc;
    }

    public String getEntry_DateTime() {
        return Entry_DateTime;
    }

    public void setEntry_DateTime(String entry_DateTime) {
        this.Entry_DateTime = entry_DateTime;
    }

    public void setTimeLeftinMinutes(int timeLeftinMinutes) {
        TimeLeftinMinutes = timeLeftinMinutes;
    }

}
