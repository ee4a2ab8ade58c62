#!/usr/bin/env bash
# Does the Android build steps that Maven has no plugin for (called by pom.xml at initialize):
# unpacks the AARs onto the class path, links the resources with aapt2 (R.java and the resources
# Robolectric loads) and makes the synthetic-view compiler plugin loadable by kotlinc 1.9.
# Args: <base dir> <class path of jarjar and its deps>
set -euo pipefail
base=$1 tools_cp=$2
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar-x" "$t/res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

jarjar() { java -cp "$tools_cp" org.pantsbuild.jarjar.Main process "$1" "$2" "$3"; }

# Libraries compiled against the old support library, rewritten to androidx ("jetifying");
# each class with its nested classes.
cat > "$t/jetify.rules" <<'RULES'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.view.ViewPager* androidx.viewpager.widget.ViewPager@1
rule android.support.v4.widget.NestedScrollView* androidx.core.widget.NestedScrollView@1
rule android.support.v4.content.ContextCompat* androidx.core.content.ContextCompat@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v7.widget.RecyclerView* androidx.recyclerview.widget.RecyclerView@1
rule android.support.design.widget.AppBarLayout* com.google.android.material.appbar.AppBarLayout@1
rule android.support.design.widget.CoordinatorLayout* androidx.coordinatorlayout.widget.CoordinatorLayout@1
RULES

libs=() pkgs=com.shuyu.gsyvideoplayer.lib
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar) x=$t/aar-x/$name
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    if [ -f "$x/classes.jar" ]; then
      case $name in refresh-layout-*) jarjar "$t/jetify.rules" "$x/classes.jar" "$x/jetified.jar" && mv "$x/jetified.jar" "$x/classes.jar" ;; esac
      unzip -q -o "$x/classes.jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF'
    fi
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/MANIFEST.MF'; done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then aapt2 compile --dir "$x/res" -o "$t/res/$name.zip"; fi
  fi
  [ -f "$t/res/$name.zip" ] || continue
  libs+=(-R "$t/res/$name.zip")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
done

rm -rf "$t/res/app.zip" && aapt2 compile --dir "$base/src/main/res" -o "$t/res/app.zip"
aapt2 link -o "$t/resources.ap_" -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay --java "$t/generated-sources/r" --extra-packages "$pkgs" "${libs[@]}" -R "$t/res/app.zip"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.app.yitong
PROPS

# kotlin-android-extensions 1.9.25 is built against the shaded compiler and refuses to run from
# 1.8 on: relocate its compiler names and lower its "no longer supported" report to a warning.
p=$t/tools/kotlin-android-extensions.jar
if [ ! -f "$t/synthetic-plugin.jar" ]; then
  echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$t/synthetic.rules"
  jarjar "$t/synthetic.rules" "$p" "$t/synthetic-plugin.jar"
  c='org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class'
  rm -rf "$t/synthetic-x" && mkdir -p "$t/synthetic-x" && (cd "$t/synthetic-x" && unzip -q "$t/synthetic-plugin.jar" "$c" \
    && perl -pi -e 's/\x01\x00\x05ERROR/\x01\x00\x07WARNING/' "$c" && jar uf "$t/synthetic-plugin.jar" "$c")
fi
