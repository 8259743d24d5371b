// Demo project for the IntelliJ Platform stand-in (stubs/); never compiled.
package com.example.order;

import java.util.List;
import org.springframework.web.bind.annotation.*;

/**
 * Orders
 */
@RestController
@RequestMapping("/orders")
public class OrderController {

    /**
     * List the orders of a user
     */
    @GetMapping
    public List<OrderDTO> list(@RequestParam("userId") Long userId) {
        return List.of();
    }

    /**
     * Place an order
     */
    @PostMapping
    public OrderDTO create(@RequestBody OrderDTO order) {
        return order;
    }
}
