// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.order;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

/**
 * An order.
 */
public class OrderDTO {
    /** Order number */
    private String orderNo;
    /** Total amount */
    private BigDecimal amount;
    /** Item ids */
    private List<Long> itemIds;
    /** Creation time */
    private LocalDateTime createdAt;
}
