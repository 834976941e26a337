package com.ixveto.socksiptunnel.ServicioVPN;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IPv4 ranges to route, each included or excluded. getPositiveIPList gives the CIDR blocks that
 * cover the included ranges less the excluded ones; where ranges overlap, the more specific entry
 * wins, and on a tie the exclusion does.
 */
public class NetworkSpace {
    private final List<ipAddress> entries = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        entries.add(new ipAddress(ip.getInt(), ip.len, include));
    }

    public List<ipAddress> getPositiveIPList() {
        List<ipAddress> routes = new ArrayList<>();
        collect(0, 0, routes);
        return routes;
    }

    /**
     * Adds the routed parts of the block start/len to routes and tells whether all of it is routed,
     * so that two routed halves are given as their whole block.
     */
    private boolean collect(long start, int len, List<ipAddress> routes) {
        ipAddress block = new ipAddress(start, len, true);
        ipAddress owner = null;
        boolean split = false;
        for (ipAddress entry : entries) {
            // An entry no longer than the block that holds the block's start covers all of it,
            // because every block is aligned to its own length.
            if (entry.networkMask <= len && entry.contains(start)) {
                if (owner == null || entry.networkMask > owner.networkMask
                        || (entry.networkMask == owner.networkMask && !entry.included)) {
                    owner = entry;
                }
            } else if (entry.networkMask > len && block.contains(entry.netAddress)) {
                split = true;
            }
        }
        // Recursion ends by prefix 32 at most, since no entry is longer than 32.
        if (split) {
            int mark = routes.size();
            boolean whole = collect(start, len + 1, routes) & collect(start + (1L << (31 - len)), len + 1, routes);
            if (whole) {
                // Replaces the routes the halves just added with the whole block.
                routes.subList(mark, routes.size()).clear();
                routes.add(block);
            }
            return whole;
        }
        if (owner != null && owner.included) {
            routes.add(block);
            return true;
        }
        return false;
    }

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        ipAddress(long address, int networkMask, boolean included) {
            this.networkMask = networkMask;
            // The last mask keeps 32 bits; prefix 0 shifts by 32 and gives 0, prefix 32 keeps
            // every bit.
            this.netAddress = address & (0xffffffffL << (32 - networkMask)) & 0xffffffffL;
            this.included = included;
        }

        boolean contains(long address) {
            return ((address ^ netAddress) & (0xffffffffL << (32 - networkMask)) & 0xffffffffL) == 0;
        }

        public String getIPv4Address() {
            return String.format(Locale.US, "%d.%d.%d.%d", netAddress >> 24, (netAddress >> 16) & 0xff,
                    (netAddress >> 8) & 0xff, netAddress & 0xff);
        }
    }
}
