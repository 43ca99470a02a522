/*
 * Plain public fields of one store product handed to the game; there are no checks or conversions,
 * and every field starts null.
 */
package com.cyrelia.platform37.pay;

/**
 * A store product as the game sees it; price is in units ("1.9900"), priceStr is formatted.
 */
public class SqProductDetail {
    public String productId;
    public String name;
    public String desc;
    public String price;
    public String priceStr;
    public String currency;
}
