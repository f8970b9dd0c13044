/*
 * Holds one bid's type, price and skip flag, and orders bids so that zero-price items come first
 * and priced items follow from highest to lowest.
 */
package com.belvirex.toolkit.model;

import androidx.annotation.NonNull;

/**
 * Model class for a bidding item.
 */
public class BiddingItem implements Comparable<BiddingItem>
{
    private BiddingItemType type = BiddingItemType.NORMAL;
    private double price = 0.0;
    private boolean skip = false;

    /**
     * Constructor.
     */
    public BiddingItem(BiddingItemType type)
    {
        this.type = type;
    }

    // -------------------------------------------------
    // Accessors
    // -------------------------------------------------

    public BiddingItemType getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean skip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Writes the type's enum ordinal, a colon, then the price.
        return type.ordinal() + ":" + price;
    }

    @Override
    public int compareTo(BiddingItem biddingItem)
    {
        /* Comparator of 2 Bidding Items: zero prices first, then higher prices first */
        if ((this.getPrice() == 0) && (biddingItem.getPrice() == 0)) {
           return 0;
        }
        else if (this.getPrice() == 0) {
            return -1;
        }
        else if (biddingItem.getPrice() == 0) {
            return 1;
        }
        else {
            // The arguments are swapped to get descending order: sorting prices 1.0, 0, 2.5 gives
            // 0, 2.5, 1.0.
            return Double.compare(biddingItem.getPrice(), this.getPrice());
        }
    }
}
