// Stand-in for the support-desk SDK (com.helpshift): asked for metadata when a support screen opens.
package com.helpshift.support;

public interface MetadataCallable {
    Metadata call();
}
