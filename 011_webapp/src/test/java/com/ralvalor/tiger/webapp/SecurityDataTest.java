package com.ralvalor.tiger.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.ralvalor.tiger.security.entity.User;
import com.ralvalor.tiger.security.manager.UserManager;

/** The security part's data jobs through its own managers and DAOs on H2. */
public class SecurityDataTest {

    @Test
    public void adminIsSeeded() throws Exception {
        UserManager userManager = WebAppServer.bean("userManager", UserManager.class);
        User admin = userManager.findUserByUsername("admin");
        assertNotNull(admin);
        assertEquals("[ROLE_ADMIN]", userManager.searchAllUserRoles(admin.getId()).toString());
    }
}
