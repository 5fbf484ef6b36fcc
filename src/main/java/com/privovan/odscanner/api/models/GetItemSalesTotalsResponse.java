/*
 * Gson target for one row of the list returned by getItemSalesTotals.
 */
package com.privovan.odscanner.api.models;

public class GetItemSalesTotalsResponse {

    public String  month;
    public int     salesMonth;
    public int     salesYear;
    public double  qtyTotal;
    public double  priceTotal;

}
