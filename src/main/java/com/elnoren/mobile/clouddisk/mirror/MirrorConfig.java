package com.elnoren.mobile.clouddisk.mirror;

import com.elnoren.study.account.model.Mirror;

/**
 * Where a cloud item lives: its unit, whether on the unit's mirror, and that mirror.
 */
public interface MirrorConfig {
    String getFid();

    int getIsMirror();

    Mirror getMirrorConfig();
}
