#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar
# (their classes into target/classes), rewrites the library resources that Debian's aapt v1 can't
# read, and links the app's and the libraries' resources into target/resources.ap_, with the
# libraries' R classes in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/aar-res $t/generated-sources/r $t/classes
paketler=() kaynaklar=()
for aar in $t/aar/*.aar; do
  ad=$(basename "$aar" .aar) d=$t/aar-res/$ad
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" 'res/*' AndroidManifest.xml R.txt classes.jar 'libs/*.jar' 2>/dev/null || true
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
  done
  [ -s "$d/R.txt" ] && paketler+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] && kaynaklar+=(-S "$d/res")
done
# <id> tags, format= on android: attributes, percent dimens and forward @id/ in layouts;
# material's <macro>s are put in where @macro/ names them, then dropped.
find $t/aar-res -path '*/res/values*' -name '*.xml' -exec perl -0pi -e '
  s/<id (name="[^"]*")\s*\/>/<item type="id" $1\/>/g;
  s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
  s/<dimen (name="[^"]*")>([^<]*%)<\/dimen>/<item type="dimen" format="fraction" $1>$2<\/item>/g;' {} +
find $t/aar-res -path '*/res/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
makrolar=$(cat $t/aar-res/*/res/values/*.xml | perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g')
if [ -n "$makrolar" ]; then
  printf '%s\n' "$makrolar" > $t/makrolar.tsv
  find $t/aar-res -name '*.xml' -exec perl -0pi -e '
    BEGIN { local $/ = "\n"; open(F, "<", "target/makrolar.tsv"); while (<F>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
    s/<macro name="[^"]+">[^<]*<\/macro>\s*//g;
    1 while s/\@macro\/([\w.]+)/$m{$1}/g;' {} +
fi
ekler=$(IFS=:; echo "${paketler[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${kaynaklar[@]}" \
  -I $t/android-aapt.jar -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$ekler"
# The first commit's R.java files are the app's and drawerlayout's R.
rm -f $t/generated-sources/r/com/zalvivio/app/R.java $t/generated-sources/r/androidx/drawerlayout/R.java
