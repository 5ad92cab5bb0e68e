package lib.relay;

import com.teltario.natapi.NatConfig;

/**
 * The relay's NAT library settings, filled by RelayInterface from CfgDataInit and the login.
 */
public class NatCfg extends NatConfig {
}
