// Stand-in for the MOA-SS client's reference to the data to sign: a URI ("" = the embedding
// document) with its transforms.
package asit.moa.client.sign;

import iaik.ixsil.algorithms.Transform;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SignReference {
    private MetaInfo metaInfo;
    private String reference;
    private int structure;
    private Transform[] transformations;
}
