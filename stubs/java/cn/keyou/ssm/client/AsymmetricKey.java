package cn.keyou.ssm.client;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * Stand-in for the HSM client's asymmetric key (an HSM is a device that can't be had here): an SM2
 * key pair's public point, given as 04||X||Y or X||Y; the private part is not kept (only encryption is called).
 */
public class AsymmetricKey {
    private final Algorithm algorithm;
    private final byte[] publicKey;

    public AsymmetricKey(Algorithm algorithm, byte[] publicKey, byte[] privateKey) {
        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    /** The public key on the SM2 curve; throws IllegalArgumentException for a point not on it. */
    ECPublicKeyParameters toPublicParameters() {
        if (algorithm != Algorithm.SM2 || publicKey == null) {
            throw new IllegalArgumentException("no SM2 public key");
        }
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        byte[] point = publicKey;
        if (point.length == 64) {
            point = new byte[65];
            point[0] = 4;
            System.arraycopy(publicKey, 0, point, 1, 64);
        }
        return new ECPublicKeyParameters(x9.getCurve().decodePoint(point),
                new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH()));
    }
}
