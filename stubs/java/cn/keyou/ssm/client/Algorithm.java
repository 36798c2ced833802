package cn.keyou.ssm.client;

/**
 * Stand-in for the HSM client's algorithm names; the project uses SM2 only.
 */
public enum Algorithm {
    SM2
}
